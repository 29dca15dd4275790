package callbacks;

/** Hands back the result of work that finishes later: true when it succeeded. */
public interface ResultCallback {

    void onResult(boolean success);
}
