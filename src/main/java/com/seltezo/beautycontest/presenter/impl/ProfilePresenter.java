/*
 * Holds the profile view only to release it on detach; start adds nothing beyond the base
 * behaviour.
 */
package com.seltezo.beautycontest.presenter.impl;

import com.seltezo.beautycontest.ui.view.ViewContracts.ProfileView;

public class ProfilePresenter extends BasePresenter {
    ProfileView view;

    public ProfilePresenter(ProfileView view) {
        this.view = view;
    }

    public void start() {
        super.start();


    }

    public void detach() {
        view = null;
    }


}
