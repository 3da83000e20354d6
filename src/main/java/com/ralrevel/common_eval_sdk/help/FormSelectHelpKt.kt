package com.ralrevel.common_eval_sdk.help
