package com.melnetor.base;

/**
 * The lifecycle fragment that a purchase dialog adds to its activity, under AppContext's fragment
 * tag.
 */
public class InAppBillingLifeCycleFragment extends LifeCycleFragment {
}
