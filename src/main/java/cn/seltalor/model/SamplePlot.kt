package cn.seltalor.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * data class 会自动生成的函数：主构造函数 类属性 属性组件函数 copy()函数 toString()函数 hashCode()函数 数据类不能是 abstract、open、obsealed、inner。
 */
@Entity
data class SamplePlot(

        @PrimaryKey(autoGenerate = true)
        var id: Int = 0,                            //样地id
        var name: String = "",                      //样地名

        var shape: String = "",                     //形状

        var centreCoordinateLat: Double = 0.0,      //中央坐标纬度
        var centreCoordinateLng: Double = 0.0,      //中央坐标经度
        var centreCoordinateAddress: String = "",   //中央坐标地点

        var vertexCoordinateLat1: Double = 0.0,     //顶点坐标1纬度
        var vertexCoordinateLng1: Double = 0.0,     //顶点坐标1经度
        var vertexCoordinateLat2: Double = 0.0,     //顶点坐标2纬度
        var vertexCoordinateLng2: Double = 0.0,     //顶点坐标2经度
        var vertexCoordinateLat3: Double = 0.0,     //顶点坐标3纬度
        var vertexCoordinateLng3: Double = 0.0,     //顶点坐标3经度

        var state: Int = 0,                         //状态
        var type: String = "",                      //样地类型
        var measurement: String = "",               //测量面积

        var slope: String = "",                     //坡度
        var aspect: String = "",                    //坡向

        var remark: String? = null,                 //备注
        var createTime: String = "",                //创建时间

        var coverageState: Int = 0,                 //覆盖率测量状态
        var coverageStartTime: String = "",         //测量开始时间
        var coverageEndTime: String = "",           //测量结束时间
        var coverage: String = "",                  //覆盖率/冠层

        var volumeState: Int = 0,                   //蓄积量测量状态
        var volumeStartTime: String = "",           //蓄积量测量开始时间
        var volumeEndTime: String = "",             //蓄积量测量结束时间

        var densityState: Int = 0,                  //密度测量状态
        var densityStartTime: String = "",          //密度测量开始时间
        var densityEndTime: String = ""             //密度测量结束时间
) : Parcelable {
    // Returns 0 because no property is a file descriptor, so no special content flags are
    // reported.
    override fun describeContents(): Int {
        return 0
    }

    // The flags argument is ignored. The write order is a contract with createFromParcel. If a
    // property is added, for example between shape and centreCoordinateLat, the matching read must
    // go at the same position. Otherwise the fourth read would take the new value's bytes instead
    // of the latitude.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(shape)
        parcel.writeDouble(centreCoordinateLat)
        parcel.writeDouble(centreCoordinateLng)
        parcel.writeString(centreCoordinateAddress)
        parcel.writeDouble(vertexCoordinateLat1)
        parcel.writeDouble(vertexCoordinateLng1)
        parcel.writeDouble(vertexCoordinateLat2)
        parcel.writeDouble(vertexCoordinateLng2)
        parcel.writeDouble(vertexCoordinateLat3)
        parcel.writeDouble(vertexCoordinateLng3)
        parcel.writeInt(state)
        parcel.writeString(type)
        parcel.writeString(measurement)
        parcel.writeString(slope)
        parcel.writeString(aspect)
        // remark is the only nullable property, so a null value can be written here and comes back
        // as null.
        parcel.writeString(remark)
        parcel.writeString(createTime)
        parcel.writeInt(coverageState)
        parcel.writeString(coverageStartTime)
        parcel.writeString(coverageEndTime)
        parcel.writeString(coverage)
        parcel.writeInt(volumeState)
        parcel.writeString(volumeStartTime)
        parcel.writeString(volumeEndTime)
        parcel.writeInt(densityState)
        parcel.writeString(densityStartTime)
        parcel.writeString(densityEndTime)
    }

    // Rebuilds instances positionally, so each argument's position must match both the constructor
    // order and the write order.
    class Creator : Parcelable.Creator<SamplePlot> {
        /**
         * Every string except the remark read is asserted non-null with !!. This holds because the
         * matching properties are non-null Kotlin Strings when they are written.
         */
        override fun createFromParcel(`in`: Parcel): SamplePlot {
            //Kotlin中编写构造方法时，传的参数前面不用加new或者什么的
            return SamplePlot(
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readDouble(),
                    `in`.readDouble(),
                    `in`.readString()!!,
                    `in`.readDouble(),
                    `in`.readDouble(),
                    `in`.readDouble(),
                    `in`.readDouble(),
                    `in`.readDouble(),
                    `in`.readDouble(),
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString(),
                    `in`.readString()!!,
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!,
                    `in`.readInt(),
                    `in`.readString()!!,
                    `in`.readString()!!
            )
        }

        /**
         * The framework calls this to size an array it fills itself. For example, size 3 yields
         * three null slots.
         */
        override fun newArray(size: Int): Array<SamplePlot?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SamplePlot> = Creator()
    }
}
