package com.norrovex.base.entity;

/**
 * Base of the data objects bound to the panels' layouts.
 */
public class BaseData {
}
