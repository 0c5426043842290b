/*
 * Runs a first-time resume wizard: a navigation host shows one step fragment at a time, and a
 * header row of numbered indicators marks the current and completed steps. On start, the activity
 * requests the user's resume, and a loaded id is passed to firstEdit. Each later step number from
 * modifyLiveData becomes currentPosition, marks the previous step done, redraws the header through
 * setViewStep and swaps the fragment through switchStep. The title bar can skip forward or exit to
 * OnlineActivity. On destroy, a CreateEvent is posted if any step reported progress.
 */
package com.selrevio.talent.ui.mine.resume

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.event.CreateEvent
import com.selrevio.common.event.LiveDataBus
import com.selrevio.common.extension.getPx
import com.selrevio.common.extension.singleTop
import com.selrevio.common.widget.TitleBar
import com.selrevio.talent.R
import com.selrevio.talent.vm.ResumeViewModel

class FirstResumeActivity : ViewModelActivity<ResumeViewModel>(R.layout.activity_first_resume) {

    /**
     * Completion flags indexed by step number minus two; setStepSelected turns them into the
     * indicators' selected state.
     */
    private val stepsDone = mutableListOf<Boolean>(
        false,false,false,false,false,false
    )
    /**
     * Holds one of the STEP_ constants; both skipping and modifyLiveData move it forward.
     */
    private var currentPosition = STEP_BASE

    /**
     * Lazy, so the lookup runs after the layout has been inflated and the container view exists.
     */
    private val navController by lazy {
        Navigation.findNavController(findViewById<FragmentContainerView>(R.id.resumeContainer))
    }

    override val viewModel: ResumeViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        // Skip moves one step ahead; for example, from STEP_EDUCATION (6) it reaches 7 and ends
        // the wizard.
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            // Skipping a step only moves forward; it does not mark the skipped step complete in
            // stepsDone.
            currentPosition+=1
            // Reaching STEP_FINISH opens the online screen and ends the wizard.
            if (currentPosition == STEP_FINISH){
                OnlineActivity.startActivity(this)
                finish()
                return@setRightClickListener
            }
            setViewStep(currentPosition)
            switchStep(currentPosition)
        }

        // Leaving keeps no step state and goes straight to the online screen.
        findViewById<TitleBar>(R.id.titleBar).setLeftClickListener {
            OnlineActivity.startActivity(this)
            finish()
        }

        // Only the header is drawn here; switchStep is not called for the first step.
        setViewStep(STEP_BASE)
    }

    override fun initData() {
        // The loaded resume arrives through resumeLiveData, observed below.
        viewModel.myResume()
    }

    override fun initObserver() {
        super.initObserver()
        with(viewModel){
            resumeLiveData.observe(this@FirstResumeActivity) {
                // A resume without an id does not call firstEdit.
                it.id?.run {
                    viewModel.firstEdit(this)
                }
            }

            modifyLiveData.observe(this@FirstResumeActivity){
                // Set before the finish check, so finishing also triggers the CreateEvent in
                // onDestroy.
                viewModel.isUpdate = true
                // The finish value leaves before stepsDone is written.
                if (it == STEP_FINISH){
                    OnlineActivity.startActivity(this@FirstResumeActivity)
                    finish()
                    return@observe
                }
                currentPosition = it
                // A reported value of n marks step n-1 as done, e.g. 3 sets index 1 (step 2); the
                // wizard's steps report 2 to 7.
                stepsDone[currentPosition - 2] = true
                setViewStep(it)
                switchStep(it)
            }
        }
    }

    /**
     * Copies only flags 0 to 4 onto the five indicators tvStep1 to tvStep5.
     */
    private fun setStepSelected(){
        findViewById<TextView>(R.id.tvStep1).isSelected = stepsDone[0]
        findViewById<TextView>(R.id.tvStep2).isSelected = stepsDone[1]
        findViewById<TextView>(R.id.tvStep3).isSelected = stepsDone[2]
        findViewById<TextView>(R.id.tvStep4).isSelected = stepsDone[3]
        findViewById<TextView>(R.id.tvStep5).isSelected = stepsDone[4]
    }

    /**
     * Resets every TextView in frameStep to a square sized by getPx(35) showing its number, then
     * widens the indicator for the given step to 92 by 28 with its title. For step 3, tvStep3
     * shows "3 自我描述" and the others show plain digits.
     */
    fun setViewStep(step: Int){
        setStepSelected()

        val frameStep = findViewById<ConstraintLayout>(R.id.frameStep)
        // The index counts every child, so the number shown follows the child order in the layout.
        frameStep.children.forEachIndexed { index, view ->
            val num = index + 1
            if (view is TextView){
                view.text = num.toString()
                view.layoutParams.apply {
                    height = getPx(35)
                    width = getPx(35)
                }
            }
        }

        // Values outside 1 to 6 leave all indicators in the plain numbered state.
        when(step){
            STEP_BASE -> {
                findViewById<TextView>(R.id.tvStep1).run {
                    // Assigning layoutParams back makes the view apply the new size.
                    layoutParams = layoutParams.apply {
                        height = getPx(28)
                        width = getPx(92)
                    }
                    text = "1 基本资料"
                }
            }
            STEP_SEEK -> {
                findViewById<TextView>(R.id.tvStep2).run {
                    layoutParams = layoutParams.apply {
                        height = getPx(28)
                        width = getPx(92)
                    }
                    text = "2 求职意向"
                }
            }
            STEP_SELF -> {
                findViewById<TextView>(R.id.tvStep3).run {
                    layoutParams = layoutParams.apply {
                        height = getPx(28)
                        width = getPx(92)
                    }
                    text = "3 自我描述"
                }
            }
            STEP_EXPERIENCE -> {
                findViewById<TextView>(R.id.tvStep4).run {
                    layoutParams = layoutParams.apply {
                        height = getPx(28)
                        width = getPx(92)
                    }
                    text = "4  工作经历"
                }
            }
            STEP_PROJECT -> {
                findViewById<TextView>(R.id.tvStep5).run {
                    layoutParams = layoutParams.apply {
                        height = getPx(28)
                        width = getPx(92)
                    }
                    text = "5  项目经历"
                }
            }
            STEP_EDUCATION -> {
                findViewById<TextView>(R.id.tvStep6).run {
                    layoutParams = layoutParams.apply {
                        height = getPx(28)
                        width = getPx(92)
                    }
                    text = "6 教育经历"
                }
            }
        }

    }

    /**
     * Pops the shown destination before navigating, so each step replaces the previous fragment
     * instead of stacking on it. For values outside 1 to 6, the pop still happens and nothing is
     * shown in its place.
     */
    private fun switchStep(step: Int){
        navController.popBackStack()
        when(step){
            STEP_BASE -> {
                navController.navigate(R.id.infoFragment)
            }
            STEP_SEEK -> {
                navController.navigate(R.id.seekFragment)
            }
            STEP_SELF -> {
                navController.navigate(R.id.selfFragment)
            }
            STEP_EXPERIENCE -> {
                navController.navigate(R.id.experienceFragment)
            }
            STEP_PROJECT -> {
                navController.navigate(R.id.projectFragment)
            }
            STEP_EDUCATION -> {
                navController.navigate(R.id.educationFragment)
            }
        }
    }

    companion object{
        /**
         * Builds the intent with the singleTop extension applied before starting.
         */
        fun startActivity(context: Context) = context.startActivity(Intent(context, FirstResumeActivity::class.java).singleTop())
    }

    override fun onDestroy() {
        // Other screens learn of the edit through LiveDataBus only when at least one step reported
        // progress.
        if (viewModel.isUpdate){
            LiveDataBus.post(CreateEvent())
        }
        super.onDestroy()
    }
}
