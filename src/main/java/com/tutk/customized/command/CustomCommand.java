/*
 * Declares nothing of its own; everything it offers is inherited from AVIOCTRLDEFs.
 */
package com.tutk.customized.command;

import com.tutk.IOTC.AVIOCTRLDEFs;

public class CustomCommand extends AVIOCTRLDEFs {
}
