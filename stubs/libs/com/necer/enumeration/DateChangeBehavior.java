// Small working replacement for NCalendar (com.necer), written from the app's calls: why the calendar's date changed.
package com.necer.enumeration;

public enum DateChangeBehavior {
    INITIALIZE, PAGE, CLICK
}
