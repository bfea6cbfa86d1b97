package com.devuni.helper;

public class Accessibility
{
}
