/*
 * Wraps one private preferences file named watermark in static typed getters and setters. The file
 * is opened lazily through the application context on first use, so no call may come before the
 * application's onCreate. Each write opens its own editor and commits synchronously, returning
 * whether it was stored; getters return fixed defaults for missing keys.
 */
package com.mm999.videowallpaper

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtils private constructor(){

    companion object {
        /**
         * The lazy delegate is synchronized by default, so concurrent first calls share one
         * instance.
         */
        val instance: SharedPreferences by lazy{MyApplication.context.getSharedPreferences("watermark", Context.MODE_PRIVATE)}

        fun putStringSet(key:String, value:Set<String>):Boolean{
            val edit = instance.edit()
            edit.putStringSet(key, value)
            return edit.commit()
        }

        fun getStringSet(key:String):Set<String>?{
            return instance.getStringSet(key, null)
        }

        fun putString(key:String, value:String):Boolean{
            val edit = instance.edit()
            edit.putString(key, value)
            return edit.commit()
        }

        fun getString(key:String):String{
            // Both a missing key and a null from the framework become an empty string.
            return instance.getString(key, "") ?: ""
        }

        fun putInt(key:String, value:Int):Boolean{
            val edit = instance.edit()
            edit.putInt(key, value)
            return edit.commit()
        }

        fun getInt(key:String):Int{
            // A missing key reads as -1, the same value a stored -1 gives; getLong does likewise.
            return instance.getInt(key, -1)
        }

        fun putLong(key:String, value:Long):Boolean{
            val edit = instance.edit()
            edit.putLong(key, value)
            return edit.commit()
        }

        fun getLong(key:String):Long{
            return instance.getLong(key, -1)
        }

        fun putBoolean(key:String, value:Boolean):Boolean{
            val edit = instance.edit()
            edit.putBoolean(key, value)
            return edit.commit()
        }

        fun getBoolean(key:String):Boolean{
            return instance.getBoolean(key, false)
        }

        fun remove(key:String):Boolean{
            val edit = instance.edit()
            edit.remove(key)
            return edit.commit()
        }

        fun clear():Boolean{
            val edit = instance.edit()
            edit.clear()
            return edit.commit()
        }

    }
}
