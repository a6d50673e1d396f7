package com.pelvemex.mba.tsoperator.activity

import androidx.appcompat.app.AppCompatActivity

// The screens that the More tab opens. Each shows its title (the manifest's label) in the action bar.
class MainActivity : AppCompatActivity()
class SignupActivity : AppCompatActivity()
class UpdateTicketActivity : AppCompatActivity()
class CancelTicketActivity : AppCompatActivity()
class PrePostponeTicketActivity : AppCompatActivity()
class ViewTicketActivity : AppCompatActivity()
class WriteFeedbackActivity : AppCompatActivity()
class TermsAndConditionActivity : AppCompatActivity()
class CancellationPoliciesActivity : AppCompatActivity()
class AboutUsActivity : AppCompatActivity()
class ContactUsActivity : AppCompatActivity()
class ChangePasswordActivity : AppCompatActivity()
class WalletInfoActivity : AppCompatActivity()
class ReferAndEarnActivity : AppCompatActivity()
class SmartMilesPointActivity : AppCompatActivity()
