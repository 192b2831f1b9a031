/*
 * Empty class: no fields, methods or state.
 */
package com.elvotor.moonrunapp.model;

public class TestActionModel {
}
