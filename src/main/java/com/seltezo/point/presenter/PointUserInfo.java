/*
 * Serializable user record holding a point total and order ids, with the ids starting empty.
 */
package com.seltezo.point.presenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointUserInfo implements Serializable {

    public int integralNum;
    public List<String> orderIds = new ArrayList<>();

}
