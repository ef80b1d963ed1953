// Stand-in for the Kakao SDK's com.kakao.auth.IApplicationConfig.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
