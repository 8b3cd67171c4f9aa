package com.dalsano.pay;

/**
 * 监听Home键（RM_Pay 的 mHomeWatcher 字段的类型）。没有代码调用它，所以它没有成员。
 */
public class HomeWatcher {
}
