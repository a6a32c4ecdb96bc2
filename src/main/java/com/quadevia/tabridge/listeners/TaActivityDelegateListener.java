/*
 * Host hooks that build the required and optional props from an Intent.
 */
package com.quadevia.tabridge.listeners;

import android.content.Intent;
import android.os.Bundle;

public interface TaActivityDelegateListener {
    Bundle onNeedBuildProps(Intent intent);
    Bundle onNeedOptionalBuildProps(Intent intent);
}
