/*
 * Binds the grip-dynamometer operations to XsGripTestInfo as their measurement data type.
 */
package com.ss.bluetooth.sscore.operation.grip;

import com.ss.bluetooth.data.XsGripTestInfo;

public class GripBLEOperation extends GripOperation<XsGripTestInfo> {

}
