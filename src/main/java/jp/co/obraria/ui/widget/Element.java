/*
 * Holds the integer id each stage element carries; it stays 0 until setId or a subclass
 * constructor sets it.
 */
package jp.co.obraria.ui.widget;

/**
 * Base of everything a stage is made of. The id is the one given in the stage's data files.
 */
public class Element {
    protected int id = 0;
    protected int mCapacity = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
