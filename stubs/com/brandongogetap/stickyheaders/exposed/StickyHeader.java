// Stands in for com.brandongogetap.stickyheaders.exposed.StickyHeader (StickyHeaders): marks an adapter item as a header.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
