package co.valmera.app.data.model.chatV2.filters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One choice of the chat's recipient filters: a kind of user, a batch, a course or an app-download group. */
public class UserType implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public UserType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Two choices with one id are one choice, also after a round trip through an intent. */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserType && ((UserType) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
