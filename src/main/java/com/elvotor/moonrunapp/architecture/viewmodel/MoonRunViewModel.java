/*
 * Declares an empty view-model class that holds no state or behaviour.
 */
package com.elvotor.moonrunapp.architecture.viewmodel;

public class MoonRunViewModel {
}
