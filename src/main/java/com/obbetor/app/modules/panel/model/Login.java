/*
 * A plain reply model with a numeric status, a message and a Data payload, exposed through getters
 * only.
 */
package com.obbetor.app.modules.panel.model;

/**
 * Reply envelope of the account and ad-saving calls. The server sends status as text ("200" means
 * ok), and it is read as a number here.
 */
public class Login {

    /**
     * Boxed: a reply without status leaves null here, so check before unboxing.
     */
    private Long status;
    private String message;
    private Data data;

    public Long getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

}
