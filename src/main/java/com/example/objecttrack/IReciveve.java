/*
 * Callbacks for a double-valued rectangle update and for dismissal.
 */
package com.example.objecttrack;

public interface IReciveve {
    void onReciveve(double x, double y, double width, double height);
    void onDismiss();
}
