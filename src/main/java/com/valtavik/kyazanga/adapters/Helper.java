package com.valtavik.kyazanga.adapters;

/**
 * The type of the adapters' helper field; the adapters hold no helper yet.
 */
public class Helper {
}
