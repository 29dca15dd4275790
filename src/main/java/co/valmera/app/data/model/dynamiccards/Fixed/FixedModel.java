package co.valmera.app.data.model.dynamiccards.Fixed;

/**
 * The subscription card that comes with the bottom tabs ("subscription"); the screens that read its
 * members bring them in.
 */
public class FixedModel {
}
