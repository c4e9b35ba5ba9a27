/*
 * Serializable value object holding a transaction id and a status response, with a lookup that
 * picks whichever id is present.
 */
package com.nortetia.roav.base.vo;

import com.nortetia.roav.base.netnew.BaseResponse;

import java.io.Serializable;

public class BaseVo implements Serializable{
    /**
     * transaction号
     */
    public String transaction;

    /**
     * 获取transaction ID，没有时取response中的，都没有时返回空串
     */
    public String transaction(){
        // The own id wins even when it is an empty string; only when both fields are null is an
        // empty string returned rather than null.
        if(transaction!=null){
            return transaction;
        }else if(response!=null){
            return response.transaction;
        }else{
            return "";
        }
    }

    /**
     * 返回的状态response
     */
    public BaseResponse response;
}
