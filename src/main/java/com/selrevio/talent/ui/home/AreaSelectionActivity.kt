/*
 * Lets the user pick a region from a three-level province, city and area list, or from a
 * default-district row or a located-district row, and returns the chosen id and name to the
 * caller. Every tap stores the chosen id in the view model through setCitycategory and the name in
 * cityName, and confirm reads both back into the result intent. initRequest must assign the
 * permission launcher before initUI launches it. A granted permission starts an AMap location
 * client, and its first successful fix is passed to viewModel.checkOpen.
 */
package com.selrevio.talent.ui.home

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.kit.request.RequestLauncherWrapper
import com.selrevio.talent.R
import com.selrevio.talent.adapter.home.AreaAdapter
import com.selrevio.talent.adapter.home.CityAdapter
import com.selrevio.talent.adapter.home.ProvinceAdapter
import com.selrevio.talent.entity.home.AreaInfo
import com.selrevio.talent.entity.home.CityInfo
import com.selrevio.talent.entity.home.ProvinceInfo
import com.selrevio.talent.vm.HomeViewModel
import kotlinx.android.synthetic.main.activity_area_selection.*

class AreaSelectionActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_area_selection) {

    // Assigned only in initRequest, so initUI's launch call throws
    // UninitializedPropertyAccessException if initRequest has not run first.
    private lateinit var locationLauncher: RequestLauncherWrapper
    // Each adapter's selectedId holds the id of its highlighted row; the listeners below reset the
    // lower levels whenever a higher level changes.
    private var provinceAdapter = ProvinceAdapter()
    var cityAdapter = CityAdapter()
    var areaAdapter = AreaAdapter()

    private val permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    // Asks for location permission at once, then wires the three lists, the two shortcut rows and
    // the clear and confirm buttons.
    override fun initUI(savedInstanceState: Bundle?) {
        super.initUI(savedInstanceState)
        locationLauncher.launch(permissions)

        initRecyclerView()
        // The default and location rows are kept mutually exclusive through isSelected; if the
        // district LiveData has no value yet, the category and name both become null.
        llDefault.setOnClickListener {
            it.isSelected = true
            llLocation.isSelected = false
            viewModel.setCitycategory(viewModel.districtDefaultLiveData.value?.district_endid)
            cityName = viewModel.districtDefaultLiveData.value?.district_cn
        }
        llLocation.setOnClickListener {
            it.isSelected = true
            llDefault.isSelected = false
            viewModel.setCitycategory(viewModel.checkOpenLiveData.value?.district_endid)
            cityName = viewModel.checkOpenLiveData.value?.district_cn
        }
        // Clear drops the category and sets every adapter's selectedId to "-999", the same id as
        // the entry prepended at province position 0, then returns to the common panel as a tap on
        // that entry would.
        tvClear.setOnClickListener {
            viewModel.setCitycategory(null)
            provinceAdapter.selectedId = "-999"
            cityAdapter.selectedId = "-999"
            areaAdapter.selectedId = "-999"
            llDefault.isSelected = false
            llLocation.isSelected = false
            provinceAdapter.notifyDataSetChanged()
            cityAdapter.notifyDataSetChanged()
            areaAdapter.notifyDataSetChanged()
            llCommonly.visibility = View.VISIBLE
            rvCity.visibility = View.GONE
            rvArea.visibility = View.GONE
        }
        // The result reuses the launching intent and is RESULT_OK either way; with no category,
        // both extras are empty strings rather than being left out.
        tvConfirm.setOnClickListener {
            if (viewModel.getCitycategory() != null) {
                setResult(
                    Activity.RESULT_OK,
                    intent.putExtra("EXTRA_KEY", viewModel.getCitycategory())
                        .putExtra("EXTRA_KEY_SECOND", cityName)
                )
                finish()
            } else {
                setResult(
                    Activity.RESULT_OK,
                    intent.putExtra("EXTRA_KEY", "")
                        .putExtra("EXTRA_KEY_SECOND", "")
                )
                finish()
            }
        }


    }

    fun initRecyclerView() {
        recyclerView.adapter = provinceAdapter
        // Position 0 is the prepended entry: it shows the common panel and clears cityName and the
        // shortcut rows, but leaves the stored category unchanged.
        provinceAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == 0) {
                llCommonly.visibility = View.VISIBLE
                rvCity.visibility = View.GONE
                rvArea.visibility = View.GONE
                llLocation.isSelected = false
                llDefault.isSelected = false
                provinceAdapter.selectedId = provinceAdapter.data[position].id ?: ""
                cityName = null
                provinceAdapter.notifyDataSetChanged()
            } else {
                llCommonly.visibility = View.GONE
                rvCity.visibility = View.VISIBLE
                rvArea.visibility = View.VISIBLE
                provinceAdapter.selectedId = provinceAdapter.data[position].id ?: ""
                // The "-888" row is prepended into the province's own list, so the id check stops
                // repeat taps from stacking it: a province with 5 cities shows 6 rows on the first
                // tap and still 6 on the second.
                if (provinceAdapter.data[position].areaList.size > 0 && provinceAdapter.data[position].areaList[0].id != "-888") {
                    var list = provinceAdapter.data[position].areaList
                    list.add(0, CityInfo("-888", "不限"))
                    cityAdapter.setNewInstance(list)
                } else {
                    cityAdapter.setNewInstance(provinceAdapter.data[position].areaList)
                }
                // Picking a province stores its id at once, so confirming without choosing a city
                // returns the province.
                viewModel.setCitycategory(provinceAdapter.data[position].id)
                cityName = provinceAdapter.data[position].categoryname
                cityAdapter.selectedId = ""
                areaAdapter.selectedId = ""
                cityAdapter.notifyDataSetChanged()
                areaAdapter.notifyDataSetChanged()
                provinceAdapter.notifyDataSetChanged()
            }
        }


        // A city tap fills the area list the same way, prepending a "-888" row once to the city's
        // own list.
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            cityAdapter.selectedId = cityAdapter.data[position].id ?: ""
            areaAdapter.selectedId = ""
            if (cityAdapter.data[position].areaList.size > 0 && cityAdapter.data[position].areaList[0].id != "-888") {
                var list = cityAdapter.data[position].areaList
                list.add(0, AreaInfo("-888", "不限"))
                areaAdapter.setNewInstance(list)
            } else {
                areaAdapter.setNewInstance(cityAdapter.data[position].areaList)
            }
            // The "-888" row leaves the stored category and name as they were, so the province's
            // id stays selected.
            if (cityAdapter.data[position].id != "-888") {
                viewModel.setCitycategory(cityAdapter.data[position].id)
                cityName = cityAdapter.data[position].categoryname
            }
            areaAdapter.notifyDataSetChanged()
            cityAdapter.notifyDataSetChanged()
        }
        rvCity.adapter = cityAdapter


        areaAdapter.setOnItemClickListener { adapter, view, position ->
            areaAdapter.selectedId = areaAdapter.data[position].id ?: ""
            // As with cities, the "-888" area row keeps the city's id as the selection.
            if (areaAdapter.data[position].id != "-888") {
                viewModel.setCitycategory(areaAdapter.data[position].id)
                cityName = areaAdapter.data[position].categoryname
            }
            areaAdapter.notifyDataSetChanged()
        }
        rvArea.adapter = areaAdapter


    }


    // Requests both the open-district data and the default district; the observers below react
    // when they arrive.
    override fun initData() {
        viewModel.districtOpen()
        viewModel.districtDefault()

    }

    override val viewModel: HomeViewModel by viewModels()


    override fun initObserver() {
        super.initObserver()
        // The list is copied before prepending, so the LiveData's own list is not changed.
        viewModel.districtLiveData.observe(this, {
            val list = it.toMutableList()
            // Prepends the "常用" entry to a copy, so province position 0 is always that entry.
            list.add(0, ProvinceInfo("-999", "常用"))
            provinceAdapter.setNewInstance(list)

        })
        // Both shortcut rows stay hidden until their district arrives, then show its district_cn.
        viewModel.districtDefaultLiveData.observe(this, {
            llDefault.visibility = View.VISIBLE
            tvDefault.text = it.district_cn
        })
        viewModel.checkOpenLiveData.observe(this, {
            llLocation.visibility = View.VISIBLE
            tvLocation.text = it.district_cn
        })


    }

    // Starts as "" but becomes null after a tap on province position 0, in which case confirm
    // sends a null name extra when a category is set.
    private var cityName: String? = ""
    // On denial, only a message is shown and no location is requested, so the location row never
    // appears.
    override fun initRequest() {
        locationLauncher = createPermissionLauncher(onGrant = {
            getLocation()
        }, onDeny = {
            showMessage(R.string.permission_deny)
        })
    }

    // Created on each grant and released in onDestroy.
    private var mLocationClient: AMapLocationClient? = null

    /**
     * 获取位置信息
     */
    private fun getLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(this)
        //设置定位回调监听
        mLocationClient?.setLocationListener(mLocationListener);
        // The client is started once with the SignIn purpose, then the same option object gets
        // high-accuracy mode and is set again before a second start.
        val option = AMapLocationClientOption()
        //是否进行模拟扫描功能
        option.isMockEnable = false
        // 单次定位
        option.locationPurpose =
            AMapLocationClientOption.AMapLocationPurpose.SignIn
        if (null != mLocationClient) {
            mLocationClient?.setLocationOption(option);
            //设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
            mLocationClient?.stopLocation()
            mLocationClient?.startLocation()
        }
        //设置定位模式为高精度模式
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationClient?.setLocationOption(option);
        mLocationClient?.startLocation()
    }

//回调监听

    private var mLocationListener: AMapLocationListener? = AMapLocationListener { curLocationInfo ->
        if (null != curLocationInfo) {
            // An AMap errorCode of 0 is a successful fix; failures are ignored and the client
            // keeps reporting.
            if (curLocationInfo.errorCode == 0) {
                // Drops the last character of the province and the city and joins them with a dot,
                // so a province of length 3 and a city of length 3 become a 2-character part, a
                // dot and another 2-character part. An empty name stays empty.
                viewModel.checkOpen(curLocationInfo.province.dropLast(1) + "." + curLocationInfo.city.dropLast(1))
                // Stops after the first successful fix, so checkOpen is called once per location
                // session. A fix with a nonzero errorCode is ignored and the client keeps running
                // until the screen is destroyed.
                mLocationClient?.stopLocation()
            }
        }
    }

    override fun onDestroy() {
        // Releases the location client, which may still be running when no fix came.
        mLocationClient?.onDestroy()
        super.onDestroy()
    }

}
