/*
 * Draws an order's route on a Tencent map, with markers for the rider's current position, the
 * order's first address and, for types 1 to 3, its last address, joined by cycling routes from
 * TencentSearch. processLogic reads the latest location from App.getLocationEvents() and the
 * OrderBean from the "bean" extra; when no location is known it shows a toast and finishes. Each
 * leg is planned asynchronously by planBicyclingRoute, whose success callback hands the merged
 * route points to drawPolyline, so legs can be drawn in either order. The MapView lifecycle is
 * forwarded from the activity's own callbacks.
 */
package com.qualanex.fishrun.ui.order

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import com.githang.statusbar.StatusBarCompat
import com.qualanex.fishrun.App
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.LocationBean
import com.qualanex.fishrun.bean.OrderBean
import com.qualanex.fishrun.widget.DialogFactory
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.showToast
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.BicyclingParam
import com.tencent.lbssearch.`object`.param.RoutePlanningParam
import com.tencent.lbssearch.`object`.result.BicyclingResultObject
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import java.util.ArrayList

class RoutePlanActivity : BaseActivity() {
    /**
     * Assigned only after the location check in processLogic succeeds, which is why onDestroy
     * tests isInitialized before using it.
     */
    private lateinit var tencentMap: TencentMap
    private lateinit var myLatLng: LatLng
    private lateinit var bean: OrderBean

    /**
     * Stays null when the order has no first_address; then no first marker or leg is drawn.
     */
    private var firstAddressLatLng: LatLng? = null
    private var lastAddressLatLng: LatLng? = null
    // marker icon for the first address, chosen by order type
    private var firstAddressIconRes = R.mipmap.route_marker_buy
    // marker icon for the last address
    private var lastAddressIconRes = R.mipmap.route_marker_end
    private var myLocation:LocationBean? = null


    override fun processLogic(savedInstanceState: Bundle?) {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.time_text_warn))
        findViewById<ImageView>(R.id.backIV).setOnClickListener {
            finish()
        }
        // Only prompts about GPS; the route is drawn whether or not GPS is on.
        checkGpsEnabled()

        myLocation = App.getLocationEvents().value

        if (myLocation==null){
            showToast("未检测到您的位置信息,请开启位置权限")
            finish()
            return
        }

        // The "bean" extra is required; the !! throws when the extra is absent.
        bean = intent.getParcelableExtra("bean")!!

        val mapView = findViewById<MapView>(R.id.mapview)

        tencentMap = mapView.getMap()
        tencentMap.clearAllOverlays()



        myLatLng = LatLng(myLocation!!.lat, myLocation!!.lon)
        tencentMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng))

        firstAddressLatLng = bean.first_address?.let {
            LatLng(it.lat.toDouble(), it.lng.toDouble())
        }

        tencentMap.addMarker(
            MarkerOptions().icon(
                BitmapDescriptorFactory.fromResource(R.mipmap.route_marker_mine)
            ).position(myLatLng)
        )


        // Types 1 to 3 also set the last address, with the take icon for 1 and 2 and the buy icon
        // for 3. Types 4 and 5 only change the first icon and leave lastAddressLatLng null. Any
        // other type keeps the buy icon and has no last address.
        when (bean.type) {
            1 -> {
                lastAddressLatLng = bean.last_address?.let {
                    LatLng(it.lat.toDouble(), it.lng.toDouble())
                }
                firstAddressIconRes = R.mipmap.route_marker_take
            }
            2 -> {
                lastAddressLatLng = bean.last_address?.let {
                    LatLng(it.lat.toDouble(), it.lng.toDouble())
                }
                firstAddressIconRes = R.mipmap.route_marker_take
            }
            3 -> {
                lastAddressLatLng = bean.last_address?.let {
                    LatLng(it.lat.toDouble(), it.lng.toDouble())
                }
                firstAddressIconRes = R.mipmap.route_marker_buy
            }
            4 -> {
                firstAddressIconRes = R.mipmap.route_marker_queue
            }

            5 -> {
                firstAddressIconRes = R.mipmap.route_marker_all_help
            }

        }

        // The first leg always starts at the rider's position.
        firstAddressLatLng?.let {
            planBicyclingRoute(myLatLng, it, 0xF007A3AC.toInt())
            tencentMap.addMarker(
                MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(
                        firstAddressIconRes
                    )
                ).position(it)
            )
        }
        lastAddressLatLng?.let {

            // The second leg starts at the first address when there is one, otherwise at the
            // rider's position with the first-leg colour. For a type 1 order with both addresses,
            // this gives two lines: rider to first address in 0xF007A3AC and first address to last
            // address in 0xF08A57A7.
            if (firstAddressLatLng != null) {
                planBicyclingRoute(
                    firstAddressLatLng!!,
                    it,
                    0xF08A57A7.toInt()
                )
            } else {
                planBicyclingRoute(myLatLng, it, 0xF007A3AC.toInt())
            }
            tencentMap.addMarker(
                MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(
                        lastAddressIconRes
                    )
                ).position(it)
            )

        }
    }

    /**
     * Creates a new TencentSearch for each leg and requests a cycling route from start to end. On
     * failure nothing is drawn, because onFailure is empty.
     */
    fun planBicyclingRoute(
        start: LatLng,
        end: LatLng,
        colorCode: Int
    ) {
        val tencentSearch = TencentSearch(this)
        //骑行路线规划参数对象

        val param: RoutePlanningParam = BicyclingParam()
        param.from(start).to(end)
        tencentSearch.getRoutePlan(param, object :
            HttpResponseListener<BicyclingResultObject> {
            override fun onFailure(statusCode: Int, response: String?, throwable: Throwable?) {
            }

            override fun onSuccess(
                statusCode: Int,
                result: BicyclingResultObject?
            ) {
                result?.let {
                    val routeList: MutableList<LatLng> =
                        ArrayList()
                    val routes: List<BicyclingResultObject.Route> =
                        it.result.routes
                    // The polylines of every returned route are joined into one list, so several
                    // routes are drawn as a single line in colorCode.
                    for (line in routes) {
                        val coords: List<LatLng> = line.polyline
                        routeList.addAll(coords)

                    }
                    drawPolyline(routeList, colorCode)
                }

            }
        })
    }

    /**
     * Adds one polyline with direction arrows to the map; it relies on tencentMap being assigned,
     * which processLogic does before planning any leg.
     */
    fun drawPolyline(
        latLngs: List<LatLng>,
        colorCode: Int
    ) {
        val polylineOptions = PolylineOptions()
            .addAll(latLngs)
            .color(colorCode)

        polylineOptions.arrow(true)

        tencentMap.addPolyline(polylineOptions)


    }


    override fun liveDataListener() {
    }

    override fun getLayoutId(): Int {
        // route plan layout resource
        return R.layout.activity_route_plan
    }

    /**
     * Only the GPS provider is checked. Confirming opens the system location settings; declining
     * just closes the dialog.
     */
    fun checkGpsEnabled() {
        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val dialog = DialogFactory.createConfirmDialog("检测到您未开启GSP,请开启", null, false, "立即开启", "暂不开启", false)
            dialog.setEvents {
                onConfirm {
                    // 跳转到系统设置界面
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
            }
            dialog.show(supportFragmentManager)
        }
    }

    /**
     * Turns off the my-location layer if it was enabled, then destroys the MapView.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 关闭定位图层
        if (::tencentMap.isInitialized && tencentMap.isMyLocationEnabled) {
            tencentMap.isMyLocationEnabled = false
        }
        findViewById<MapView>(R.id.mapview).onDestroy()
    }

    /**
     * The MapView follows the activity lifecycle only through these forwarded calls.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapview).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapview).onResume()
    }

    override fun onStop() {
        super.onStop()
        findViewById<MapView>(R.id.mapview).onStop()
    }
}
