/*
 * Keeps the contest view but overrides nothing, so every action uses the base defaults.
 */
package com.seltezo.beautycontest.presenter.impl;

import com.seltezo.beautycontest.ui.view.ViewContracts.ContestView;

public class ContestPresenter extends BasePresenter {
    private ContestView view = null;

    public ContestPresenter(ContestView view) {
        this.view = view;
    }

}
