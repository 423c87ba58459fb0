package com.belnetia.teamin.customView

import rxaa.df.ActivityEx

/**
 * 团队说界面的基类: AppCompat 的 ActivityEx (工具栏 View_toolbar 需要 AppCompatActivity)
 */
abstract class ActCompat : ActivityEx()
