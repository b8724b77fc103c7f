// Stand-in for libVLC's org.videolan.libvlc.LibVlcException, thrown when the library cannot start.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
