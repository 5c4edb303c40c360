package com.syvetia.gvg.model;

import com.syvetia.gvg.base.BaseResult;

/**
 * BaseModel 的消息头：与 BaseResult 的消息头相同（code、msg、desc）
 */
public class ResultMsg extends BaseResult.Header {
}
