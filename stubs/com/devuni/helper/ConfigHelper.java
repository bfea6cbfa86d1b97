package com.devuni.helper;

public class ConfigHelper
{
}
