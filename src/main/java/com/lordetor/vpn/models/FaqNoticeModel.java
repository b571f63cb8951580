package com.lordetor.vpn.models;

/**
 * Body type of API.Help.getNotice; no screen reads the notice, so it declares no fields.
 */
public class FaqNoticeModel {
}
