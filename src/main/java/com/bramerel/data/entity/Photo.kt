package com.bramerel.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One document handed between screens as the "photos" extra: its page image paths, its type name,
 * its name, its content (card type or recognised text), its folder level and its time; id is the
 * stored record's id.
 */
class Photo(
    var pages: MutableList<String>?,
    var type: String?,
    var name: String?,
    var content: String?,
    var level: Int,
    var time: Long
) : Parcelable {

    var id: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(pages)
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(content)
        dest.writeInt(level)
        dest.writeLong(time)
        dest.writeInt(id)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(source: Parcel): Photo {
            val pages = ArrayList<String>()
            source.readStringList(pages)
            return Photo(pages, source.readString(), source.readString(), source.readString(), source.readInt(), source.readLong())
                .apply { id = source.readInt() }
        }

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
