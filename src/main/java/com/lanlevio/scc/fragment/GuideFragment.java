/*
 * Subclasses BaseFragment without adding any members of its own.
 */
package com.lanlevio.scc.fragment;

import com.lanlevio.scc.fragment.common.BaseFragment;

public class GuideFragment extends BaseFragment 
{
}
