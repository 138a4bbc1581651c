/*
 * Immutable event holding a single action code, fixed at construction.
 */
package com.evratia.ledmanager.app.model;

/**从子配置页返回：0、1 颜色页（1 为边框颜色），2 刻度页，3 文本页*/
public class BackToFragment {
    private int action;

    public BackToFragment(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
