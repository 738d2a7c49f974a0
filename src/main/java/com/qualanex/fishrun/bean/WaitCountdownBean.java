/*
 * Final class with no fields or methods, so its instances carry no data.
 */
package com.qualanex.fishrun.bean;

final public class WaitCountdownBean {
}
