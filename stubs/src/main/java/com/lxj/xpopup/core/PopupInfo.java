// Stand-in for XPopup's popup settings (com.lxj.xpopup, not served here); the tree sets none.
package com.lxj.xpopup.core;

public class PopupInfo {
}
