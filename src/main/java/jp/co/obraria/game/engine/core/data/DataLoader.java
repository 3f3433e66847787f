/*
 * Builds a stage's objects from its CSV files in a fixed order and keeps them in fields until
 * release. load reads each file through FileUtil and registers every node, layer, message, item
 * and event in the shared targets map by id. Later files refer to earlier objects through that
 * map, so the order of the reads is part of the contract. Results are exposed through the getters
 * and createMenu, which only hold a full stage after a successful load. Any RuntimeException while
 * parsing, such as a bad number or an unknown enum name, fails the whole load.
 */
package jp.co.obraria.game.engine.core.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obraria.action.Action;
import jp.co.obraria.action.Action2;
import jp.co.obraria.game.engine.core.script.Script;
import jp.co.obraria.game.engine.core.widget.input.Selection;
import jp.co.obraria.game.engine.core.widget.node.ButtonNode;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;
import jp.co.obraria.game.engine.core.widget.node.HiddenNode;
import jp.co.obraria.net.FileUtil;
import jp.co.obraria.ui.widget.Command;
import jp.co.obraria.ui.widget.Element;
import jp.co.obraria.ui.widget.EventType;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.MenuScene;
import jp.co.obraria.ui.widget.MessageLayer;
import jp.co.obraria.ui.widget.SceneObject;
import jp.co.obraria.ui.widget.TextLayer;
import jp.co.obraria.ui.widget.WidgetContainer;
import jp.co.obraria.ui.widget.group.GroupChild;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;
import jp.co.obraria.ui.widget.item.LeadAction;
import jp.co.obraria.ui.widget.item.ListAction;
import jp.co.obraria.ui.widget.item.ShortcutAction;
import jp.co.obraria.ui.widget.layer.ItemSetLayer;

/**
 * Reads a stage from the CSV files in its folder (root/stageDir), UTF-8. Lines starting with '#'
 * are comments, a list inside a field is separated by ';', texts hold no comma.
 * <pre>
 * stage.csv     bgm,file[,file...]                   the stage's music; the first plays at the start
 * speakers.csv  id,name,images
 * nodes.csv     kind,id,name,flags,value,images,layers            node | command; node 1 starts
 * layers.csv    kind,id,x,y,flags,value,images,points             layer | text | itemset | input | group;
 *                                                                 points x:y;x:y (slots, positions)
 * messages.csv  id,speaker,display,set,text[,text...]             one line per text set
 * items.csv     kind,id,index,count,flags,images,layers,cursor    item | button (cursor: the item it
 *                                                                 replaces, listed before) | hidden
 * events.csv    kind,id,images                                    lead (first) | list | shortcut | event
 * actions.csv   id,type,target,ref,args,numArgs                   type: Action2 name without ACTION_
 * scripts.csv   id,kind,target,op,value[,index]                   see Script
 * handlers.csv  id,owner,event,x,y,w,h,script,action              owner 0: the stage (e.g. HINT)
 * </pre>
 * Flags: 1 lock, 4 owned, 8 shown, 32 used up, 64 combined. Ids of nodes, layers, messages, items
 * and events are unique together; an empty or -1 id field means none.
 */
public class DataLoader {
    String rootDir;
    String zipName;
    String stageDir = "";
    /**
     * Maps each id to the object registered under it; a later put with the same id replaces the
     * earlier object.
     */
    HashMap targets = new HashMap();
    /**
     * Holds nodes, then layers, then messages, in file order. It is null before any load, after a
     * failed one and after release, and the cache check in load relies on this.
     */
    ArrayList items = null;
    ArrayList slots = null;
    ArrayList actions = null;
    /**
     * Speakers from speakers.csv.
     */
    ArrayList menus = null;
    ArrayList menuHandlers = null;
    /**
     * Actions from actions.csv, in file order.
     */
    Action[] stages = null;
    Script[] scripts = null;
    SceneObject[] objects = null;
    String[] bgmNames = null;
    /**
     * Runs parallel to the nodes: sceneNames[i] is the name column of the i-th node, which is also
     * items.get(i) because nodes are added first.
     */
    String[] sceneNames = null;

    public DataLoader(String rootDir, String zipName) {
        this.rootDir = rootDir;
        this.zipName = zipName;
    }

    public void setZipName(String v) {
        zipName = v;
    }

    public void setStageDir(String v) {
        stageDir = v;
    }

    public String getBasePath() {
        return rootDir + File.separator + stageDir;
    }

    /**
     * With useCached, a stage this loader has read already is kept. Without loadScripts no
     * condition is read, and a handler with a condition never runs. A stage without nodes fails.
     */
    public boolean load(boolean useCached, boolean loadScripts) {
        // items is non-null only after a load that did not fail, so this reuses the last
        // successful read.
        if (useCached && items != null) {
            return true;
        }
        try {
            // Clearing first keeps ids from an earlier stage out of this one.
            targets.clear();
            // Reset here so that a stage.csv without a bgm line gives an empty array instead of
            // the old names.
            bgmNames = new String[0];
            for (String[] r : read("stage.csv")) {
                if ("bgm".equals(r[0])) {
                    // For example, the line bgm,a.ogg,b.ogg gives {"a.ogg","b.ogg"}.
                    bgmNames = copy(r, 1);
                }
            }
            menus = new ArrayList();
            for (String[] r : read("speakers.csv")) {
                ActionType speaker = new ActionType(toInt(r[0]), r[1]);
                speaker.setImageNames(list(r[2]));
                menus.add(speaker);
            }
            items = new ArrayList();
            // Each entry pairs an object with its raw layer-id list. The pairs are resolved only
            // after every layer, message and item exists, so any of them can be referenced.
            ArrayList layered = new ArrayList();
            ArrayList sceneList = new ArrayList();
            for (String[] r : read("nodes.csv")) {
                GameObject node = "command".equals(r[0]) ? new Command() : new GameObject();
                init(node, r[1], r[3], r[4], r[5]);
                // r[2] is the node's name column.
                sceneList.add(r[2]);
                items.add(node);
                layered.add(new Object[] { node, r[6] });
            }
            sceneNames = (String[]) sceneList.toArray(new String[sceneList.size()]);
            // Layers are read after nodes so that items keeps the nodes at its front.
            for (String[] r : read("layers.csv")) {
                GameObject layer;
                if ("text".equals(r[0])) {
                    layer = new TextLayer();
                } else if ("itemset".equals(r[0])) {
                    // An itemset or group layer needs a points field; an empty one makes list
                    // return null, points then throws, and load returns false.
                    layer = new ItemSetLayer(points(r[7]));
                } else if ("input".equals(r[0])) {
                    layer = new Selection();
                } else if ("group".equals(r[0])) {
                    layer = new GroupChild(points(r[7]));
                } else {
                    layer = new GameObject();
                }
                init(layer, r[1], r[4], r[5], r[6]);
                // x and y come from r[2] and r[3], which moves flags, value and images to r[4]
                // through r[6].
                layer.setPosition(toInt(r[2]), toInt(r[3]));
                items.add(layer);
            }
            for (String[] r : read("messages.csv")) {
                // A message id seen before reuses the same MessageLayer, so speaker and display
                // come from its first line and each further line adds one text set.
                MessageLayer message = (MessageLayer) targets.get(toInt(r[0]));
                if (message == null) {
                    message = new MessageLayer(toInt(r[1]), toInt(r[2]));
                    message.setId(toInt(r[0]));
                    targets.put(message.getId(), message);
                    items.add(message);
                }
                // r[3] is the set number and the rest of the line holds its texts.
                message.setTexts(toInt(r[3]), copy(r, 4));
            }
            slots = new ArrayList();
            for (String[] r : read("items.csv")) {
                Cursor2 item;
                if ("button".equals(r[0])) {
                    // The replaced item is looked up right here, so it must appear earlier in
                    // items.csv than the button that replaces it.
                    item = new ButtonNode(toInt(r[2]), toInt(r[3]), (Cursor2) targets.get(toInt(r[7])));
                } else if ("hidden".equals(r[0])) {
                    item = new HiddenNode(toInt(r[2]), toInt(r[3]));
                } else {
                    item = new Cursor2(toInt(r[2]), toInt(r[3]));
                }
                // Items have no value column, so every item gets value 0.
                init(item, r[1], r[4], "0", r[5]);
                slots.add(item);
                layered.add(new Object[] { item, r[6] });
            }
            for (Object o : layered) {
                Object[] pair = (Object[]) o;
                String[] layerIds = list((String) pair[1]);
                // list returns null for an empty field, and the null check turns that into no
                // layers.
                for (int i = 0; layerIds != null && i < layerIds.length; i++) {
                    ((GameObject) pair[0]).getLayers().add(targets.get(toInt(layerIds[i])));
                }
            }
            actions = new ArrayList();
            for (String[] r : read("events.csv")) {
                ActionItem event;
                if ("lead".equals(r[0])) {
                    event = new LeadAction();
                } else if ("list".equals(r[0])) {
                    event = new ListAction();
                } else if ("shortcut".equals(r[0])) {
                    event = new ShortcutAction();
                } else {
                    event = new ActionItem();
                }
                event.setId(toInt(r[1]));
                event.setImageNames(list(r[2]));
                // Events are registered before actions.csv is read, so actions can target them.
                targets.put(event.getId(), event);
                actions.add(event);
            }
            ArrayList stageList = new ArrayList();
            for (String[] r : read("actions.csv")) {
                Action action = new Action();
                action.setId(toInt(r[0]));
                // The type is stored as the enum's ordinal: a type field X resolves to ACTION_X,
                // and a name with no such constant throws, which fails the load.
                action.setType(Action2.valueOf("ACTION_" + r[1].trim()).ordinal());
                // An id with no registered object gives a null target.
                action.setTarget((Element) targets.get(toInt(r[2])));
                action.setRefId(toInt(r[3]));
                action.setArgs(list(r[4]));
                action.setNumArgs(list(r[5]));
                stageList.add(action);
            }
            stages = (Action[]) stageList.toArray(new Action[stageList.size()]);
            ArrayList scriptList = new ArrayList();
            if (loadScripts) {
                for (String[] r : read("scripts.csv")) {
                    // The index column is optional; a line with five fields gets -1.
                    int index = r.length > 5 ? toInt(r[5]) : -1;
                    scriptList.add(new Script(toInt(r[0]), r[1].trim(), (Element) targets.get(toInt(r[2])), r[3].trim(), r[4].trim(), index));
                }
            }
            // Without loadScripts this is an empty array, not null.
            scripts = (Script[]) scriptList.toArray(new Script[scriptList.size()]);
            ArrayList objectList = new ArrayList();
            menuHandlers = new ArrayList();
            for (String[] r : read("handlers.csv")) {
                // r[8] is the action id. The event name must match an EventType constant exactly
                // after trimming.
                SceneObject handler = new SceneObject(toInt(r[0]), EventType.valueOf(r[2].trim()), toInt(r[8]));
                handler.setRegion(toInt(r[3]), toInt(r[4]), toInt(r[5]), toInt(r[6]));
                handler.setScriptId(toInt(r[7]));
                // Owner 0 sends the handler to the stage menu. Any other owner must be a
                // registered WidgetContainer; otherwise the cast or the null lookup throws and the
                // load fails.
                int owner = toInt(r[1]);
                if (owner == 0) {
                    menuHandlers.add(handler);
                } else {
                    ((WidgetContainer) targets.get(owner)).addChild(handler);
                }
                // Every handler is also kept in objects, whichever owner received it.
                objectList.add(handler);
            }
            objects = (SceneObject[]) objectList.toArray(new SceneObject[objectList.size()]);
            return !items.isEmpty();
        } catch (RuntimeException e) {
            // The base path goes into the message so the log shows which stage folder failed.
            FileUtil.log(getBasePath() + ": " + e);
            // Nulling items makes the next cached load read the files again instead of reusing a
            // partial stage.
            items = null;
            return false;
        }
    }

    /**
     * The menu holds the handlers of the stage itself.
     */
    public MenuScene createMenu() {
        MenuScene menu = new MenuScene();
        // load sets menuHandlers and release clears it, so call this only after a load and before
        // release.
        for (Object handler : menuHandlers) {
            menu.addChild((SceneObject) handler);
        }
        return menu;
    }

    public void release() {
        // bgmNames and sceneNames are left as they are, so those getters still answer after
        // release.
        targets.clear();
        items = null;
        slots = null;
        actions = null;
        menus = null;
        menuHandlers = null;
        stages = null;
        scripts = null;
        objects = null;
    }

    public ArrayList getItems() {
        return items;
    }

    public ArrayList getSlots() {
        return slots;
    }

    public ArrayList getActions() {
        return actions;
    }

    public ArrayList getMenus() {
        return menus;
    }

    public Action[] getStages() {
        return stages;
    }

    public Script[] getScripts() {
        return scripts;
    }

    public SceneObject[] getObjects() {
        return objects;
    }

    public String[] getBgmNames() {
        return bgmNames;
    }

    public String getDataFileName() {
        return zipName;
    }

    public String[] getSceneNames() {
        return sceneNames;
    }

    ArrayList<String[]> read(String fileName) {
        // Lines come back split at commas, with comments and blank lines removed. A missing file
        // yields no rows, so an absent file simply contributes nothing.
        return FileUtil.readLines(getBasePath() + File.separator + fileName, "utf8");
    }

    void init(GameObject object, String id, String flags, String value, String images) {
        object.setId(toInt(id));
        object.setImageNames(list(images));
        object.setFlags(toInt(flags));
        object.setValue(toInt(value));
        // Registering by id is what lets later files refer to this object.
        targets.put(object.getId(), object);
    }

    static int toInt(String v) {
        // A blank field such as "" or " " gives -1, the id for none, and " 12 " gives 12. Any
        // other non-number throws NumberFormatException.
        return v.trim().length() == 0 ? -1 : Integer.parseInt(v.trim());
    }

    static String[] list(String v) {
        // For example, "" gives null and "a.png;b.png" gives two names.
        return v.trim().length() == 0 ? null : v.trim().split(";");
    }

    static String[] copy(String[] r, int from) {
        // Copying {"bgm","a","b"} from index 1 gives {"a","b"}.
        String[] v = new String[r.length - from];
        System.arraycopy(r, from, v, 0, v.length);
        return v;
    }

    static int[][] points(String v) {
        String[] list = list(v);
        // For example, "10:20;30:40" gives {{10,20},{30,40}}; a pair without ':' throws
        // ArrayIndexOutOfBoundsException.
        int[][] points = new int[list.length][];
        for (int i = 0; i < list.length; i++) {
            String[] xy = list[i].split(":");
            points[i] = new int[] { toInt(xy[0]), toInt(xy[1]) };
        }
        return points;
    }
}
