/*
 * Single-method contract whose start call begins a presenter's loading work.
 */
package com.seltezo.beautycontest.presenter;

public interface Presenter {

    void start();
    
}
