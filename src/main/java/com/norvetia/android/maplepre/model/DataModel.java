/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.norvetia.android.maplepre.model;

public class DataModel {
}
