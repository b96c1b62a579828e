// Stand-in for Aria 3.x's AbsNormalEntity (com.arialyy.aria, not served by any registry): only the
// type, as the listener proxy's second type argument.
package com.arialyy.aria.core.inf;

public abstract class AbsNormalEntity {
}
