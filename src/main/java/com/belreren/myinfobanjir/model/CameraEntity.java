/*
 * Serializable bean for one camera, holding an ID, name, code and URL string, each set through the
 * constructor or a setter and returned unchanged.
 */
package com.belreren.myinfobanjir.model;

import java.io.Serializable;

public class CameraEntity implements Serializable {
    private String camId, camName, camURL, camCode;

    /**
     * Leaves all four fields null until the setters are called.
     */
    public CameraEntity() {}

    public CameraEntity(String camId, String camName, String camURL, String camCode) {
        this.camId = camId;
        this.camName = camName;
        this.camURL = camURL;
        this.camCode = camCode;
    }

    public String getCamId() {
        return camId;
    }

    public void setCamId(String Id) {
        this.camId = Id;
    }

    public String getCamName() {
        return camName;
    }

    public void setCamName(String name) {
        this.camName = name;
    }

    public String getCamURL() {
        return camURL;
    }

    public void setCamURL(String camURL) {
        this.camURL = camURL;
    }

    public String getCamCode() {
        return camCode;
    }

    public void setCamCode(String camCode) {
        this.camCode = camCode;
    }
}
