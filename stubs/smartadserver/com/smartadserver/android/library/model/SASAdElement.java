/*
 * Stand-in for the Smart AdServer SDK's SASAdElement (a loaded ad); the stand-in never loads one.
 */
package com.smartadserver.android.library.model;

/**
 * Empty, unlike the SDK's ad element, which carries the loaded ad's data.
 */
public class SASAdElement {
}
