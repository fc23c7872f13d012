/*
 * Reports whether every permission in a list is already granted, without requesting any. On API 23
 * and above it collects the denied ones into a shared list and returns whether that list stayed
 * empty. Below that level it stops at the first denial.
 */
package com.telrirex.baselib.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

/**
 * 权限请求申请类
 */
class PermissionUtil {

    companion object {
        private val mPermissionList = ArrayList<String>()

        fun getPermission(context: Context, permissions: List<String>): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Cleared first so that denials from an earlier call cannot make this call fail.
                mPermissionList.clear()
                for (i in 0 until permissions.size) {
                    if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {//如果没有授予该权限，就加入未授权列表
                        mPermissionList.add(permissions[i])
                    }
                }
                // Also true when the input list is empty.
                return mPermissionList.isEmpty()
            } else {
                //6.0才用动态权限
                for (permission in permissions) {
                    if (PermissionChecker.checkSelfPermission(
                                    context,
                                    permission
                            ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false
                    }
                }
                return true
            }
        }
    }
}
