package co.valmera.app.data.model.jwplayer;

/**
 * A help video of the organisation's "helpVideos" list, stored as Gson reads it.
 */
public class HelpVideoData {
}
