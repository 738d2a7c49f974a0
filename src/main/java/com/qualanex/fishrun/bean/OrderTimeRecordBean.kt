/*
 * Records a position, a seconds count and a no string, which default to zero or empty.
 */
package com.qualanex.fishrun.bean

data class OrderTimeRecordBean(var position:Int=0,var seconds:Long=0,var no:String="")
