package co.valmera.app.data.model.notices.history;

import java.io.Serializable;

/**
 * A file to download: its name, address and the content it belongs to.
 */
public class Attachment implements Serializable {

    private String fileName;
    private String url;
    private Integer id;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
