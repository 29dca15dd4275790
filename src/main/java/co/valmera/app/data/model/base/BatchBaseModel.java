package co.valmera.app.data.model.base;

import java.io.Serializable;

/**
 * Base of the test and batch models; the screens that read its members bring them in.
 */
public class BatchBaseModel implements Serializable {
}
