package jp.co.obraria.ui.widget;

/**
 * A node whose arrival is a pending command of the scene.
 */
public class Command extends GameObject {
}
