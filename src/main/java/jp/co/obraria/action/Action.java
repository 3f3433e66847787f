/*
 * Runs one scripted step of the game, an Action, on a BaseScene, and then follows a chain of
 * further steps. Setters fill in the step type, string and numeric parameters, a target element
 * and the id of the next step. dispatch then picks the handler for the type. Each handler returns
 * true to go straight on to the linked step through runLinked, or false to stop the chain here. It
 * returns false for the timed steps, which start a wait, timer or transition on the scene and pass
 * it a callback built around this instance. The static skipping flag is shared by every instance,
 * so while one step waits, dispatch on any Action does nothing.
 */
package jp.co.obraria.action;

import java.util.Stack;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneEvent;
import jp.co.obraria.game.scene.SceneListener2;
import jp.co.obraria.net.FileUtil;
import jp.co.obraria.ui.widget.Command;
import jp.co.obraria.ui.widget.Element;
import jp.co.obraria.ui.widget.EventType;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.MenuScene;
import jp.co.obraria.ui.widget.MessageLayer;
import jp.co.obraria.ui.widget.TextLayer;
import jp.co.obraria.game.engine.core.widget.node.ButtonNode;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;
import jp.co.obraria.ui.widget.group.GroupChild;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.layer.ItemSetLayer;
import jp.co.obraria.game.engine.core.widget.input.Selection;

//! 各種アクション
/*!
 *      操作対象（target）と文字列パラメータ（args）、数値パラメータ（numArgs）を持ち、
 *      アクションタイプに応じた処理を行う。
 */
public class Action extends Element{
    /**
     * The default ACTION_NULL falls into dispatch's default branch, which runs no handler but
     * still leaves next true, so the chain goes on.
     */
    Action2					type 		= Action2.ACTION_NULL;	//!< アクションタイプ
    /**
     * Most handlers read only args[0]; changeAnimation walks the whole array through argIndex, and
     * text and effectFade pass the whole array to FileUtil.toInt.
     */
    String[] 				args 		= null;	//!< 文字列パラメータ
    /**
     * Numeric parameters are kept as strings and parsed by each handler as Double, Float or
     * Integer. Whether this is null selects behaviour in change, item, and effectFade's timing.
     */
    String[]          		numArgs 	= null;	//!< 数値パラメータ
    /**
     * A null target makes several handlers fall back to scene.getTopItem(), while serif, text and
     * hint return true without doing anything.
     */
    Element 				target 		= null;	//!< 操作対象
	/**
	 * -1 means no linked step; runLinked only looks up the next step when this is 0 or more.
	 */
	int						refId       = -1;		//!< 次に実行するアクションのＩＤ
	/**
	 * Set by runLinked from refId on first use and kept afterwards. processEvent also reads it to
	 * decide whether an event has run out of steps.
	 */
	Action					linkedAction	= null;			//!< 次に実行するアクションの保持用
	/**
	 * Position in args for changeAnimation; reset to 0 when it starts and advanced by nextArg
	 * after each value it applies.
	 */
	int						argIndex		= 0;			//!< チェイン用のインデックス

    /**
     * Static, so every Action instance sees it; change, changeAnimation, effectFade and
     * effectVibration set it to true just before starting their timed step.
     */
    static boolean skipping = false;

	/**
	 * Given to the scene by change when a delayed value update is needed.
	 */
	SceneListener2 	moveCallback 	= new MoveCallback    (this);		//!< 移動・Wait用コールバック
	/**
	 * Given to the scene by changeAnimation, together with the wait, after the first value is
	 * applied.
	 */
	SceneListener2 	chainCallback 	= new ChainCallback   (this);		//!< チェイン用コールバック
	SceneListener2 	stackCallback 	= new StackCallback   (this);		//!< スタック処理用コールバック
	/**
	 * Shared by effectFade (transition) and effectVibration (timer).
	 */
	SceneListener2  fadeCallback    = new FadeCallback    (this);		//!< フェード・振動用コールバック


    /**
     * num is an ordinal into Action2.values(); a value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setType(int num){
        type = Action2.values()[num];
    }

    public void setTarget(Element target){
        this.target = target;
    }

    public void setArgs(String[] args){
        this.args = args;
    }
    
    public Action2 getType(){
        return type;
    }
    
    /**
     * Changing this after the linked step has been resolved has no effect, because runLinked only
     * looks up refId while linkedAction is null.
     */
    public void setRefId(int refId){
		this.refId = refId;
    }
    
    public void setNumArgs(String[] numArgs){
        this.numArgs = numArgs;
    }

    //! アクションの実行
    /*!
     *          スキップ中は何もしない。
     *          各アクションがtrueを返した場合、参照アクションへ進む。
     */
    public void dispatch( BaseScene scene ){
        // While skipping is set, neither the handler nor runLinked runs, so this step and its
        // whole chain are dropped rather than queued.
        if( !skipping ){
            // Starts as true so that types with no case, ACTION_NULL among them, still pass
            // control to the linked step.
            boolean next = true;
            switch( type ){
                case ACTION_MOVE:
                    next = move( scene );
                    break;
                case ACTION_BACK:
                    next = back( scene );
                    break;
                case ACTION_ENDING:
                    next = ending( scene );
                    break;
                case ACTION_CHANGE:
                    next = change( scene );
                    break;
                case ACTION_CHANGEANIMATION:
                    next = changeAnimation( scene );
                    break;
                case ACTION_LOOP:
                    next = loop( scene );
                    break;
                case ACTION_LOCK:
                    next = lock( scene );
                    break;
                case ACTION_DISP:
                    next = disp( scene );
                    break;
                case ACTION_STACK:
                    next = stack( scene );
                    break;
                case ACTION_ITEM:
                    next = item( scene );
                    break;
                case ACTION_USENUM:
                    next = useNum( scene );
                    break;
                case ACTION_TIMER:
                    next = timer( scene );
                    break;
                case ACTION_SERIF:
                    next = serif( scene );
                    break;
                case ACTION_SERIF_CLEAR:
                    next = serifClear( scene );
                    break;
                case ACTION_HINT:
                    next = hint( scene );
                    break;
                case ACTION_TEXT:
                    next = text( scene );
                    break;
                case ACTION_COIN:
                    next = coin( scene );
                    break;
                case ACTION_PROCESS_EVENT:
                    next = processEvent( scene );
                    break;
                case ACTION_EVENT_IMAGE:
                    next = eventImage( scene );
                    break;
                case ACTION_ITEM_PUT:
                    next = itemPut( scene );
                    break;
                case ACTION_ITEM_REMOVE:
                    next = itemRemove( scene );
                    break;
                case ACTION_MOJILOOP:
                    next = mojiLoop( scene );
                    break;
                case ACTION_ITEMPUT_IMAGE:
                    next = itemPutImage( scene );
                    break;
                case ACTION_EVENT:
                    next = event( scene );
                    break;
                case ACTION_SE:
                    next = playSe( scene );
                    break;
                case ACTION_TAPCOUNT:
                    next = tapCount( scene );
                    break;
                case ACTION_EFFECT_FADE:
                    next = effectFade( scene );
                    break;
                case ACTION_EFFECT_VIBERATION:
                    next = effectVibration( scene );
                    break;
                case ACTION_BGM:
                    next = playBgm( scene );
                    break;
                case ACTION_INPUT:
                    next = input( scene );
                    break;
                case ACTION_CHANGE_REFERENCE_ID:
                    next = changeReferenceId( scene );
                    break;
                default:
                    break;
            }
            // A false result ends the chain here; nothing in this method resumes it later.
            if( next ){
                runLinked( scene );
            }
        }
    }
    
    //! 移動アクション
    /*!
     *          ターゲットの項目へ移動する。
     */
    boolean move( BaseScene scene ){
        //! 現在の項目はメニューから取得する
        GameObject currentGo = scene.getManager().getListener();
        // With a null or non-GameObject target nothing moves, but the method still returns true so
        // the chain goes on.
        if(target != null     ){
            if(target instanceof GameObject){

                //! 戻り先として現在の項目を設定する。
                GameObject targetGo = (GameObject)target;
                // Records where the move came from; back() later walks these getPrevious links.
                targetGo.setPrevious( currentGo );

                //! 移動種類を受け取る。
                MoveType moveType = MoveType.MOVE_ZOOM;

                // Matching ignores case: "FADE" gives MOVE_FADE, "None" gives MOVE_NONE, and any
                // other text such as "slide" keeps MOVE_ZOOM.
                if(args != null ){
                    String s = args[0].toLowerCase();
                    // mode文字列が該当しない場合は、MOVE_ZOOMとする。
                    if( "fade".equals(s)){
                        moveType = MoveType.MOVE_FADE;
                    }else if( "none".equals(s)){
                        moveType = MoveType.MOVE_NONE;
                    }
                }else{
                    // With no args, the last input event picks the move type: a downward flick
                    // gives a null type, left and right flicks give matching flick moves, and any
                    // other event keeps MOVE_ZOOM.
                    EventType evType = scene.getLastEvent();
                    if(      evType == EventType.FLICK_DOWN  ){
                        //移動しない
                        moveType = null;
                    }else if(evType == EventType.FLICK_LEFT  ){
                        moveType = MoveType.FLICK_LEFT;
                    }else if(evType == EventType.FLICK_RIGHT ){
                        moveType = MoveType.FLICK_RIGHT;
                    }
                }

                //! move元がcommandの場合、保留中のコマンドを破棄する。
                if( currentGo instanceof Command ){
                    // Clearing runs before the target is registered, so when both the source and
                    // the target are commands, the target ends up as the pending one.
                    scene.clearPending();
                }
                // move先がcommandの場合、それを保留コマンドとして登録する。
                if( target instanceof Command )
                {
                    scene.setPendingCommand( (Command)target );
                }

                // シーン要求：移動要求の発行
                scene.moveTo(targetGo, moveType);
            }
        }

        //! moveターゲットが無ければ、なにもせずに次へ飛ばす。
        return true;
    }
    
    //! 戻るアクション
    /*!
	 *		引数で指定された数だけ前の項目に戻る。
	 */
    
    boolean back( BaseScene scene ){
        int index = 0;
        MenuScene menu = scene.getManager();
        try{
        	// args[0] is the number of steps back. With "2", the loop follows getPrevious twice
        	// from the menu's current listener; with "0" or a negative number it stays on the
        	// current node.
        	Integer n = Integer.valueOf( args[0] );
        	GameObject node = menu.getListener();
        	while(index < n) {
        		node = node.getPrevious();
        		index++;
        	}
        	// The move type is null here, unlike move(), which picks one.
        	scene.moveTo(node, null);
        }catch(NumberFormatException e){
        	// A non-numeric count is logged, no move takes place, and true is still returned.
        	FileUtil.log( e.getMessage() );
        }

        return true;
    }

    //! スキップ中はアクションを実行しない
    public static void setSkipping(boolean skip){
    	skipping = skip;
    }
    public static boolean isSkipping(){
    	return skipping;
    }

    //============================================
    //! エンディングアクション
    /*!
     *			引数で指定された番号のエンディングを開始する。
     */
    boolean ending( BaseScene scene ){
        try{
 		    //!　引数番目のエンディングを開始する。
        	scene.startEnding(Integer.valueOf( args[0] ));
        }catch(NumberFormatException e){
            // Reports to standard error, unlike most handlers here, which use FileUtil.log.
            System.err.println(e.getMessage());
        }

        //! 次のアクションには進まない。
        return false;
    }

    //============================================
    //! 変更アクション
    /*!
	 *			引数で指定された値を対象の値として設定する。
	*/
    void setValue(BaseScene scene){
        // Parsed outside any try, so a non-numeric args[0] throws to change(), which catches and
        // logs it.
        int value = Integer.valueOf(args[0]);
          
    	// A non-null target must be a GameObject, or the cast throws ClassCastException.
    	GameObject m_go = (GameObject)target;
    	if(m_go == null){
    		m_go = scene.getTopItem();
    	}
		m_go.setValue(value);
		
		// Slots are refreshed only when the changed object is a Cursor2; refreshInfo runs in every
		// case.
		if(m_go instanceof Cursor2){	
			// カーソルを変更した場合、スロットを更新させる。
			scene.refreshSlots();
		}
		scene.refreshInfo();//視覚上の更新化をうながす。
    }

    boolean change( BaseScene scene ){
        try{
            // ウェイトが設定されている場合、値更新はウェイト後に実行される。
            if( numArgs != null ){
            	// numArgs[0] is in seconds and may be a fraction, so "0.5" becomes 500 ms. The
            	// value itself is not set now, and false stops the chain for the moment.
            	int wait = (int) (Double.valueOf(numArgs[0]) * 1000);

                // タッチ停止発行及び、ウェイト実行を行う。
                setSkipping(true);
                scene.startWait(wait, moveCallback);
                return false;
            }

            // Without numArgs the value is applied at once and the chain goes on.
            setValue( scene );

        }catch(NumberFormatException e){
        	FileUtil.log( e.getMessage() );
        }

        return true;
    }

    //============================================
    //! チェンジアニメーション用
    // 引数を順に対象の値として設定する。
    void nextArg( BaseScene scene ){
        // argIndex must be less than args.length. The value is parsed as an integer and applied to
        // the target, or to the top item when the target is null.
        int value = Integer.valueOf(args[argIndex]);
        
        GameObject m_go = (GameObject)target;
        if(m_go == null){
        	m_go = scene.getTopItem();
        }
		m_go.setValue(value);
		
		scene.refreshInfo();

            // Advancing here makes the next call apply the following entry of args.
            argIndex++;
    }

    boolean changeAnimation( BaseScene scene ){
        try{
            // Reset so every run of the animation starts again from args[0].
            argIndex = 0;
            // The first value is applied at once, before any wait.
            nextArg( scene );
            
            // 残りの値更新はウェイト後に実行される。
            {
                // ウェイト送信発行
                int wait = (int) (Double.valueOf(numArgs[0]) * 1000);

                // タッチ停止発行及び、ウェイト実行を行う。
                setSkipping(true);
                scene.startWait(wait, chainCallback);
            }
        }catch(NumberFormatException e){
        	FileUtil.log( e.getMessage() );
            // On a parse failure the animation is dropped and the chain goes on at once.
            return true;
        }
        return false;
    }
    
    //! ループアクション
    /*!
	 *			引数１の値を上限として、数値引数の分だけ値を増減させ、
	 *			範囲を外れたら反対側に戻す。
     */
    boolean loop( BaseScene scene ){
        try{
            // 数値取得
            int maxvalue = Integer.valueOf(args[0]);
            int direction = Integer.valueOf(numArgs[0]);
        	
        	GameObject m_go = (GameObject)target;
        	
        	if(m_go == null){
        		m_go = scene.getTopItem();
        	}
            
            int value = m_go.getValue() + direction;
           
        	// Only one wrap is applied: from 0 with "5" the value 5 becomes 0, and with "-6" the
        	// value -6 becomes 3, instead of being reduced by the modulus.
        	if(value < 0){
        		value = maxvalue - 1;
        	}
        	
            //! 上限以上なら0に戻す
            if( value >= maxvalue ){
            	value = 0;
            }
            m_go.setValue(value);
			
			// Runs after every update, so the screen shows the wrapped value.
			scene.refreshInfo();

        }catch(NumberFormatException e){
        	FileUtil.log( e.getMessage() );
        }

        return true;
    }

    //============================================
    //! ロックアクション
    /*!
	 *			引数に応じてロックフラグを設定・解除する。
	 */

    boolean lock( BaseScene scene ) {
    	GameObject m_go = (GameObject)target;
    	if(m_go == null){
    		m_go = scene.getTopItem();
    	}
        // Matching ignores case; any text other than true or false leaves flag 1 as it is. Unlike
        // disp, this does not call refreshInfo.
        if( args[0].toUpperCase().equals("TRUE") ){
        	m_go.setFlag(1);
        }
        else if( args[0].toUpperCase().equals("FALSE") ){
        	m_go.clearFlag(1);
        }

        return true;
    }

    //============================================
    //! 表示アクション
    /*!
	 *			引数に応じて表示フラグを設定・解除する。
	 */
    
    boolean disp( BaseScene scene ) {
    	// No top-item fallback here, so the target must be a non-null GameObject.
    	GameObject m_go = (GameObject)target;

        if( args[0].toUpperCase().equals("TRUE") ){ //小文字も受け付けるように
        	// Flag 8 is set or cleared the same way lock handles flag 1, and refreshInfo always
        	// follows.
        	m_go.setFlag(8);
        }
        else if( args[0].toUpperCase().equals("FALSE") ){
        	m_go.clearFlag(8);
        }
        scene.refreshInfo();
        
        return true;
    }

    //============================================
    //! スタックアクション
    /*!
     *		引数で指定された値をスタックに追加する。CLEARの場合はスタックを空にする。
     */
    
    boolean stack( BaseScene scene ){
    	GameObject m_go = (GameObject)target;

        if(m_go == null){
            m_go = scene.getTopItem();
        }
    	
    	//! 格納スタックの取得
    	Stack stack = m_go.getStack();
    	//! 設定値の取得
        if( args[0].toUpperCase().equals("CLEAR") ) {
        	stack.clear();
        }
        else {
        	try {
        		int v = Integer.valueOf(args[0]);
	        	stack.push( v );
        	}
        	catch (NumberFormatException e) {
                System.err.println("Action::onStack - パラメータ1が数値ではありません。");
        	}
        }

        return true;
    }


    //============================================
    //! アイテム取得アクション
    /*!
	 *		引数に応じてアイテムを取得状態にする、または取得状態を解除する。
	 */
  
    boolean item( BaseScene scene) {
    	// The target must be a Cursor2.
    	Cursor2 cursor = (Cursor2)target;
    	if(args[0].toUpperCase().equals("TRUE")){
        	// Sets flag 4 and clears flag 32. useNum treats flag 32 as the item no longer being
        	// held, and itemRemove makes this same flag change.
        	cursor.setFlag(4);
        	cursor.clearFlag(32);
			// Flag 64 guards the registration, so combineItem runs at most once per cursor
			// while that flag stays set.
			if( cursor instanceof ButtonNode && !cursor.hasFlag(64) ){
				scene.combineItem((ButtonNode)cursor);
				cursor.setFlag(64);
			}
			
    		//入手フラグ=falseならば、入手ダイアログを出さない
			boolean showDialog = true;
			// numArgs is read here as a word, not a number: "false" in any case hides the dialog,
			// and any other value or null shows it.
			if( numArgs != null ){
				if(numArgs[0].toUpperCase().equals("FALSE") ){
					showDialog = false;
				}
			}

            if(showDialog){
                // The dialog path fires ITEM_GET, reports the cursor index, then zooms to that
                // cursor, in that order.
                int idx = cursor.getIndex();
    			scene.fireEvent(SceneEvent.ITEM_GET);
    			scene.notifyItemIndex(cursor.getIndex());
                scene.setZoomed(true, idx, cursor, false);
            }
            else{
    			// Without the dialog, the selection is only reset so that the slot display
    			// updates.
    			scene.attachCursor(null);//カーソルスロット更新用
            }
    		scene.refreshInfo();
            scene.refreshSlots();

    	}
    	else if( args[0].toUpperCase().equals("FALSE") ){
			// The current selection is dropped only when it is the cursor being taken away, before
			// the slots are redrawn.
			cursor.setFlag(32);
			if(scene.getCurrentSlot() == cursor){
				scene.attachCursor(null);
        	}
			scene.refreshSlots();
    	}

        return true;
    }


    //============================================
    //! 個数アクション
    /*!
	 *		引数で指定された数値をアイテムの個数に加算する。
     */
    
    boolean useNum( BaseScene scene ) {
    	Cursor2 m_go = (Cursor2)target;
    	
    	try {
    		// The argument is added to the current count, so "-1" with a count of 3 gives
    		// setCount(2); a non-numeric argument leaves the count unchanged.
    		int  value = Integer.parseInt(args[0]) + m_go.getCount();    			
    		m_go.setCount(value);
    		
    		// 選択中のアイテムが未所持になった場合、選択を解除する。
			if(m_go == scene.getCurrentSlot() && m_go.hasFlag(32) ){
				scene.attachCursor(null);
			}
    		scene.refreshSlots();
    	}
    	catch(NumberFormatException e){
    		// 数値でない場合は何もしない
    	}

        return true;
    }

    //============================================
    //! アイテム設置アクション
    /*!
     *		選択中のアイテムを設置レイヤーに置く。
     */
    private boolean itemPut( BaseScene scene ) {
    	try {
    		// args[0] and numArgs[0] are both parsed as integers and passed to putItem together
    		// with the currently selected cursor.
    		ItemSetLayer layer = (ItemSetLayer)target;
    		Cursor2 cursor = scene.getCurrentSlot();
    		layer.putItem(Integer.valueOf(args[0]).intValue(), Integer.valueOf(numArgs[0]).intValue(), cursor);
    		// The placed cursor gets flag 32 and the selection is cleared, so it is no longer the
    		// held, selected item.
    		cursor.setFlag(32);
    		scene.attachCursor(null);
    		scene.refreshInfo();
    		scene.refreshSlots();
    	}
    	catch(NumberFormatException | ClassCastException e){
    		// パラメータ・ターゲットが不正な場合は何もしない
    	}

        return true;
    }

    //============================================
    //! アイテム撤去アクション
    /*!
     *		設置レイヤーからアイテムを取り除き、所持状態に戻す。
     */
    private boolean itemRemove( BaseScene scene ) {
    	try {
    		ItemSetLayer layer = (ItemSetLayer)target;
    		int slot = Integer.valueOf(args[0]);
    		// The item id is read before removeItem is called on that slot and is used to find the
    		// matching slot in the menu.
    		int itemId = layer.getItemId(slot);
    		GameObject removed = scene.getManager().findSlotById(itemId);
    		layer.removeItem(slot);
    		// Clearing flag 32 and setting flag 4 undoes the flag change that itemPut made.
    		removed.clearFlag(32);
    		removed.setFlag(4);
    		scene.refreshInfo();
    		scene.refreshSlots();
    	}
    	catch(NumberFormatException | ClassCastException e){
    		// パラメータ・ターゲットが不正な場合は何もしない
    	}

        return true;
    }

    //============================================
    //! タイマーアクション
    /*!
	 *		引数が"0"なら開始時間をクリアし、引数が無ければ未設定時のみ開始時間を設定する。
     */
 
	boolean timer( BaseScene scene){
		
		GameObject m_go = (GameObject)target;
		if(m_go == null){
			m_go = scene.getTopItem();
		}
		
		if(args != null ){
            // 時間クリア 
            String s = args[0];
            // With args present, only "0" resets the start time; any other value does nothing.
            if( "0".equals(s) ){
            	m_go.setStartTime(0L);
            }
        }
        // 開始時間の設定
        else if( m_go.getStartTime() == 0 ){	
        	m_go.setStartTime(System.currentTimeMillis());
        } 
        
		return true;
	}

	//セリフ表示
	
	boolean serif( BaseScene scene) {
		// A null target, or one that is not a MessageLayer, does nothing and the chain goes on.
		if( target == null ){ return true; }
		if(target instanceof MessageLayer){
			MessageLayer layer = (MessageLayer)target;
				
			// Closing is set before the message is shown; serifClear turns it off again.
			scene.setClosing(true);
			scene.showMessage(layer);
			
			if( args != null ){
				// "true" in any case makes the scene set force-click; other values leave it alone.
				if( "TRUE".equals(args[0].toUpperCase()) ){
					scene.setForceClick(true);
				}
			}
		}
		
		return true;
	}
	
	boolean serifClear( BaseScene scene ) {
		// Sends empty text with a null second argument and true, then turns off the closing state
		// that serif and text set.
		scene.notifyText("", null, true );
		scene.setClosing(false);
		return true;
	}
	
	
	//============================================
    //! ヒントアクション
    /*!
	 *  	ヒントモードにしてターゲットのテキストを表示する。
     */
    boolean hint( BaseScene scene ){

    	if( target == null ){ return true;}
    	if(target instanceof MessageLayer){
    		MessageLayer layer = (MessageLayer)target;

    		if(layer == null){
				scene.notifyActionEnd();
    		}
    		else{
      	        //ヒントモードのフラグをtrueにしてからtextを送る。
    	        scene.setMenuOpen(true);
    			try{
		        	scene.showMessage(layer);
		        }
				catch(Exception e){
					scene.notifyActionEnd();
				}
    		}
	    }

        return true;
    }

	//============================================
    //! テキストアクション
    /*!
     *      引数で指定されたテキストを表示する。引数が無い場合は-1を指定する。
     */
    boolean text( BaseScene scene ) {
    	if( target == null ){ return true; }
		if(target instanceof MessageLayer){
			MessageLayer layer = (MessageLayer)target;
			
			// -1 is used when there are no args; otherwise the whole args array goes to
			// FileUtil.toInt.
			int n = -1;
			if(args != null ){
				n = FileUtil.toInt(args);
			}
			layer.setTextIndex(n);
		
			// serifとtextの両方に対応させる。
			scene.setClosing(true);
	    	scene.showMessage(layer); //テキストシーンに任せる
	    }
        
        return true;
	}
	
	
	//============================================
    //! コインアクション
    
    boolean coin( BaseScene scene) {
    	// Only blocks input on the scene and lets the chain go on.
    	scene.setInputBlocked(true);

        return true;
    }
    
    //============================================
    //! イベントのメインプロセサ
    /*!
     * 	実行中のイベントの次のアクションを実行する。
     *  アクションが無くなればイベントを終了する。
     */
    
    boolean processEvent( BaseScene scene) {
    	// getCurrentAction is dereferenced without a null check, so an event must be active.
    	ActionItem action = scene.getCurrentAction();
    	
    	if(action.isFinished()){
    		scene.finishAction();//アクションエンドを通知して、クリックアクションの終了
    	}
    	else{
			// Each call to processEvent runs one step of the event taken from getNextAction. A
			// null result marks the item finished and ends it at once.
			Action activeAction = action.getNextAction();
    
			//Actionが無ければトークンをセットして、終了
			if( activeAction == null ){
			    action.setFinished( true );
			    scene.finishAction();
			}
			else{
			    // 子実行
				activeAction.dispatch(scene);
			    //子のアクションに続きが無い場合は、
			    if( activeAction.linkedAction == null ){
					action.setFinished(true); 	//　トークンをオンに
			    }
			}
	    	// Fired in both branches of the unfinished path, including the one that has just
	    	// finished the item.
	    	scene.fireEvent(SceneEvent.SERRIF_PROCESS);
		}

        return true;
    }
    
    //! イベント画像変化アクション
    /*!
     *       引数で指定されたイメージに画像を変化する。
     */
    
    boolean eventImage( BaseScene scene) {
    	ActionItem action = scene.getCurrentAction();

        try{
            // args[0] is the image number; a non-numeric value is logged and the image stays the
            // same.
            int v = Integer.valueOf( args[0] );
            action.setImage( v );
			scene.notifyItemChange();
        }catch(NumberFormatException e){
        	FileUtil.log( e.getMessage() );
        }

    return true;
    }
    
    //============================================
    //! 文字数ループ生成アクション
    boolean mojiLoop( BaseScene scene) {
    	TextLayer layer = null;
    
    	try{
    		// A null or non-TextLayer target returns false, which stops the chain, unlike most
    		// handlers here.
    		layer = (TextLayer)target;
    		if(layer == null){
    			return false;
    		}
    	}catch(ClassCastException cast){
    		return false;
    	}
    	
		// Surrounding whitespace is removed from args[0] before it is used as the loop name.
		String name = args[0].trim(); //空白除去
		
		try{
			// Parsed with Integer.valueOf, so a fractional value such as "0.5" fails and no loop
			// starts; the method still returns true.
			int wait = Integer.valueOf( numArgs[0] );
			
			layer.startLoop(name, wait );
			scene.refreshInfo();

		}catch(NumberFormatException e){
			// 数値でない場合は何もしない
		}
		
        return true;
    }
    
    //============================================
    //! 設置画像変更アクション
    /*!
     *          設置アイテムの画像を切り替える。
     */
    
    boolean itemPutImage( BaseScene scene ) {
    	 
    	try{
		    ItemSetLayer layer = (ItemSetLayer)target;
	
            // args[0] is the slot and numArgs[0] is the image number. A target of the wrong type
            // is logged and the method returns true.
            int slot	= Integer.valueOf(args[0]);
            int imageNo = Integer.valueOf(numArgs[0]);
            layer.setItemImage( slot, imageNo);
            scene.refreshInfo();
    
    	}catch(ClassCastException e){
   			FileUtil.log("設置アイテム画像変更のターゲットオブジェクトにはItemSetLayerオブジェクトを指定して下さい");
        return true;
    	}

        return true;
    }

    //============================================
    //! イベント発生アクション
    /*!
     *       ターゲットのイベントを開始する。
     */

    boolean event( BaseScene scene) {

    	try{
	    	// Starts the target as a new ActionItem. Both paths return false, so steps chained
	    	// from this one are not followed.
	    	scene.startAction((ActionItem)target);
	    }catch(ClassCastException e){
            FileUtil.log("イベント発生のターゲットオブジェクトにはEventオブジェクトを指定して下さい");
        }

        return false;
	}

    //============================================
    //! SE再生アクション
    boolean playSe( BaseScene scene ) {
    	try{
    		// A null args makes the args[0] access throw the NullPointerException caught below.
    		scene.playSe(scene.loadSe(args[0]));
    	}catch(NullPointerException e){
    		FileUtil.log("SE\u518d\u751f\u30a2\u30af\u30b7\u30e7\u30f3\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u306b\u30d5\u30a1\u30a4\u30eb\u540d\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
    	}

        return true;
    }

    //============================================
    //! タップ回数アクション
    /*!
     *       引数が"0"なら回数をクリアし、引数が無ければ回数を1増やす。
     */
    boolean tapCount( BaseScene scene ) {
    	GameObject m_go = (GameObject)target;
    	if(m_go == null){
    		m_go = scene.getTopItem();
    	}
    	// Same pattern as timer: "0" resets the count, other args are ignored, and no args adds
    	// one, so 2 becomes 3.
    	if(args != null){
    		if("0".equals(args[0])){
    			m_go.setTapCount(0);
    		}
    	}
    	else{
    		m_go.setTapCount(m_go.getTapCount() + 1);
    	}

        return true;
    }

    //============================================
    //! フェード演出アクション
    /*!
     *       数値パラメータの秒数は、ミリ秒に換算して使う。省略時は1秒。
     */
    boolean effectFade( BaseScene scene ) {
    	// Defaults: both times are 1000 ms, and fadeArg stays -1 when args is null or
    	// FileUtil.toInt throws.
    	int time2 = 1000;
    	int fadeArg = -1;
    	if(args != null){
    		try{
    			fadeArg = FileUtil.toInt(args);
    		}catch(Exception e){
    		}
    	}
    	int time1;
    	if(numArgs != null){
    		time1 = 1000;
    		try{
    			// Seconds become milliseconds: numArgs {"0.5","2"} gives time1 500 and time2 2000.
    			// A missing or bad entry is swallowed and leaves that time at 1000.
    			time1 = (int) (Float.parseFloat(numArgs[0]) * 1000.0f);
    		}catch(Exception e){
    		}
    		try{
    			time2 = (int) (Float.parseFloat(numArgs[1]) * 1000.0f);
    		}catch(Exception e){
    		}
    	}
    	else{
    		time1 = 1000;
    	}
    	// Skipping is set, this action is handed to the scene, and then the transition starts with
    	// fadeCallback; false stops the chain until then.
    	setSkipping(true);
    	scene.applyAction(this);
    	scene.startTransition(fadeArg, time1, time2, fadeCallback);

        return false;
    }

    //============================================
    //! 振動演出アクション
    /*!
     *       引数の秒数は、ミリ秒に換算して使う。省略時は1秒。
     */
    boolean effectVibration( BaseScene scene ) {
    	int time = 1000;
    	if(args != null){
    		try{
    			// args[0] in seconds, so "1.5" gives 1500 ms. A null, missing or non-numeric value
    			// keeps 1000.
    			time = (int) (Float.parseFloat(args[0]) * 1000.0f);
    		}catch(Exception e){
    		}
    	}
    	setSkipping(true);
    	scene.applyAction(this);
    	// Uses the same fadeCallback as effectFade, with a plain timer instead of a transition.
    	scene.startTimer(time, fadeCallback);

        return false;
    }

    //============================================
    //! BGM再生アクション
    boolean playBgm( BaseScene scene ) {
    	try{
    		// A null args makes the args[0] access throw the NullPointerException caught below.
    		scene.playBgm(scene.loadBgm(args[0]));
    	}catch(NullPointerException e){
    		FileUtil.log("BGM\u518d\u751f\u30a2\u30af\u30b7\u30e7\u30f3\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u306b\u30d5\u30a1\u30a4\u30eb\u540d\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
    	}

        return true;
    }

    //============================================
    //! 文字入力アクション
    boolean input( BaseScene scene ) {
    	try{
    		// The target must be a Selection; any other type is logged and the chain goes on.
    		scene.startInput((Selection)target);
    	}catch(ClassCastException e){
    		FileUtil.log("\u6587\u5b57\u5165\u529b\u30a2\u30af\u30b7\u30e7\u30f3\u306e\u30bf\u30fc\u30b2\u30c3\u30c8\u306b\u3001Input\u30aa\u30d6\u30b8\u30a7\u30af\u30c8\u4ee5\u5916\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059\u3002");
    	}

        return true;
    }

    //============================================
    //! 親変更アクション
    /*!
     *       "+"/"-"で親を前後に移し、"="で数値パラメータの親を指定する。
     */
    boolean changeReferenceId( BaseScene scene ) {
    	try{
    		GroupChild child = (GroupChild)target;
    		// "+" moves the parent one step forward and "-" one step back. "=" sets it to
    		// numArgs[0], so numArgs {"3"} gives setParent(3). Any other text changes nothing but
    		// still refreshes.
    		if("+".equals(args[0])){
    			child.shiftParent(1);
    		}
    		else if("-".equals(args[0])){
    			child.shiftParent(-1);
    		}
    		else if("=".equals(args[0])){
    			child.setParent(Integer.valueOf(numArgs[0]).intValue());
    		}
    		scene.refreshInfo();
    	}catch(ClassCastException e){
    		FileUtil.log("\u89aa\u5909\u66f4\u30a2\u30af\u30b7\u30e7\u30f3\u306e\u30bf\u30fc\u30b2\u30c3\u30c8\u306b\u3001GroupChild\u30aa\u30d6\u30b8\u30a7\u30af\u30c8\u4ee5\u5916\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059\u3002");
    	}catch(NullPointerException e){
    		FileUtil.log("\u89aa\u5909\u66f4\u30a2\u30af\u30b7\u30e7\u30f3\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u306e\u6307\u5b9a\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059\u3002");
    	}catch(NumberFormatException e){
    		FileUtil.log("\u89aa\u5909\u66f4\u30a2\u30af\u30b7\u30e7\u30f3\u306e\u30d1\u30e9\u30e1\u30fc\u30bf2\u306b\u6570\u5024\u4ee5\u5916\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u3059");
    	}

        return true;
    }
    
    /**
     * Called by dispatch only after a handler returns true.
     */
    void runLinked(BaseScene scene){
    	 //! ↓ アクションが指定されている場合。
        if( refId >= 0 ){
            // チェインへ進む。
            if( linkedAction == null ){
            	// Resolved once and kept; if findStage returns null, the lookup is tried again on
            	// the next call.
            	linkedAction = scene.findStage( refId );
            }
            
            if( linkedAction != null ){
            	
            	// テキスト中・ヒント中ならば続けて実行しない。
            	if( (scene.isRunning() && linkedAction.type.equals(Action2.ACTION_TEXT ))
            	 || (scene.isMenuOpen() && linkedAction.type.equals(Action2.ACTION_HINT))){
            		scene.applyAction(linkedAction); //続けて実行しないようにして送りの状態だけ変更
            	}
            	else{
            		// The scene's held step is cleared before running the next one. Each hop nests
            		// another dispatch call, so refId links must not form a loop of steps that all
            		// return true.
            		scene.applyAction(null);
	               	linkedAction.dispatch(scene);
				}
	        }
        }
    }
}
