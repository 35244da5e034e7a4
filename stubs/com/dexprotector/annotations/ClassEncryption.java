// Stand-in for the marker annotation of a class-encrypting build tool. The tool is not run here.
package com.dexprotector.annotations;

public @interface ClassEncryption {
}
