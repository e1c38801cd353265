package com.common.ad.googlepay;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;

import java.util.List;

/**
 * The older query's answer: the asked subscriptions the server holds, each as in the v3 answer.
 */
public class QuerySubsResponse extends NetResultBean {
    private List<QuerySubsResponseV3.DataDTO.PayOrderDtoListDTO> data;

    public List<QuerySubsResponseV3.DataDTO.PayOrderDtoListDTO> getData() {
        return data;
    }
}
