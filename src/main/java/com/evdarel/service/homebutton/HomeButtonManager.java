/*
 * A BaseManager subclass that adds only a private static name string.
 */
package com.evdarel.service.homebutton;

import com.evdarel.service.BaseManager;

public class HomeButtonManager extends BaseManager {
    private static String managerName = "HomeButtonManager";

}
