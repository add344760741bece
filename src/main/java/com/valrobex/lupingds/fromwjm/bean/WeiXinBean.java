package com.valrobex.lupingds.fromwjm.bean;

/**
 * WeChat's authorisation answer, as IWeChatCallback.onWxAccreditSuccess names it; no code reads
 * its fields.
 */
public class WeiXinBean {
}
