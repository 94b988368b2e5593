/*
 * Callback contract that passes a finished process's string output to its implementer.
 */
package com.belreren.myinfobanjir.controller;

public interface AsyncResponse {
    void onProcessFinished (String output);
}
