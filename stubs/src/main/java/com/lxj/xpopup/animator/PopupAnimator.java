// Stand-in for XPopup's PopupAnimator (com.lxj.xpopup, not served here); the stand-in's popups
// show without animation.
package com.lxj.xpopup.animator;

public abstract class PopupAnimator {
}
