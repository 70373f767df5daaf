/*
 * Goods-attribute request: the constructor forwards type and method name, and each reply is
 * decoded by its own new GoodsAttrResult.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.GoodsAttrResult;

public class GoodsAttrAction extends SoapAction<GoodsAttrResult> {

    public GoodsAttrAction(ACTION_TYPE type, String methodName) {
        super(type, methodName);
    }

    @Override
    protected GoodsAttrResult parseJson(String jSonStr) throws Exception {
        GoodsAttrResult lr = new GoodsAttrResult();
        lr.parseData(jSonStr);
        return lr;
    }

}
